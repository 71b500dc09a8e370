/*
 * Unchecked application exception that carries no message or cause.
 */
package com.evrovan.wxhline.base.exception;

public class AppException extends RuntimeException {
}
