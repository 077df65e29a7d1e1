// Stand-in for xUtils 2's DbException (not served): the checked database error the download code declares and catches.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
}
