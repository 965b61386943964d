/*
 * A checked exception that carries only a message, with no cause chained.
 */
package com.torlerel.rt.core.fvdata;

/**
 * Thrown when a data item that must be there is missing or of another type.
 */
public class FvDataException extends Exception {
	public FvDataException(String message) {
		super(message);
	}
}
