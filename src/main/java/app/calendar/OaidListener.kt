package app.calendar

import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier

/**
 * Listener for the identifier SDK: hands the OAID to fn, or "" when the device does not support
 * it.
 */
class OaidListener(private val fn: (String) -> Unit) : IIdentifierListener {
    override fun OnSupport(isSupport: Boolean, supplier: IdSupplier?) {
        // A missing supplier or OAID also becomes "", so fn never gets null.
        val oaid = if (isSupport) supplier?.getOAID() ?: "" else ""
        fn(oaid)
    }
}
