// Part of the plain stand-in for the proprietary native libraries (not the real SDK).
package standin;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.eltenix.platform.utils.NativeWrapperObject;

/**
 * Part of the plain stand-in for the proprietary native libraries (not the real SDK): keeps the state
 * that the native side holds for each NativeWrapperObject, under the handle written into its m_handle
 * field, as a JNI library does.
 */
public class Handles {

	private static final Map<Long, Object> states = new ConcurrentHashMap<>();
	private static final AtomicLong nextHandle = new AtomicLong(1);
	private static final Field handleField;

	static {
		try {
			handleField = NativeWrapperObject.class.getDeclaredField("m_handle");
			handleField.setAccessible(true);
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Gives the object a new handle that holds the state
	 */
	public static <T> T attach(NativeWrapperObject object, T state) {
		long handle = nextHandle.getAndIncrement();
		states.put(handle, state);
		setHandle(object, handle);
		return state;
	}

	/**
	 * The state held for the object, or null when it has none
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(NativeWrapperObject object) {
		return object == null ? null : (T) states.get(object.getHandle());
	}

	/**
	 * Drops the state of the object and clears its handle
	 */
	public static void release(NativeWrapperObject object) {
		states.remove(object.getHandle());
		setHandle(object, 0);
	}

	private static void setHandle(NativeWrapperObject object, long handle) {
		try {
			handleField.setLong(object, handle);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
