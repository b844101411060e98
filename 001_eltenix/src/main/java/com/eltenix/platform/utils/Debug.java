/*
 * Writes a message as one line to standard output.
 */
package com.eltenix.platform.utils;

class Debug {
    static void print(String message){
        System.out.println(message);
    }
}
