// Stand-in for the MSA identifier SDK's listener interface: the SDK calls OnSupport once with
// whether the device offers the identifiers and a supplier to read them from.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
