// Stand-in for xUtils' DbException (xUtils is not served by any registry): a failure of the
// download store.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
}
