/* Stand-in for the MSA OAID SDK (outside code that can't be had here): receives the identifiers. */
package com.bun.supplier;

public interface IIdentifierListener {
	void OnSupport(boolean isSupport, IdSupplier supplier);
}
