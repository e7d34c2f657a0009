/* Stand-in for the MSA OAID SDK (outside code that can't be had here): the identifiers of this device. */
package com.bun.supplier;

public interface IdSupplier {
	String getOAID();
}
