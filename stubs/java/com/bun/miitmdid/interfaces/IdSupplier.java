// Stand-in for the MSA identifier SDK's IdSupplier: where the device identifiers are read from.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    /** The OAID, "" when the device has none. */
    String getOAID();
}
