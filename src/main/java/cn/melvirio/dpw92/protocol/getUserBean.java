/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package cn.melvirio.dpw92.protocol;

public class getUserBean {
}
