/*
 * Squares each Integer task input, and acts as its own factory by handing each caller a new
 * TestProcessor instance.
 */
package com.eltenix.platform.utils;

class TestProcessor extends MTTaskController.AbstractTaskProcessor<Integer, Integer>
    implements MTTaskController.TaskProcessorFactory<Integer, Integer>
{

  @Override
  public Integer executeTask(Integer value)
  {
    return value * value;
  }

  @Override
  public MTTaskController.TaskProcessor<Integer, Integer> newTaskProcessorInstance()
  {
    return (new TestProcessor());
  }

}
