/*
 * Declares no fields or methods, so instances carry no data.
 */
package cn.melvirio.dpw92.bean;

public class MyFileBean{
}
