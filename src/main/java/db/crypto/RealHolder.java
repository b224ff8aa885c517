/*
 * Exposes an underlying object; OpenHelperImpl casts it to a DatabaseErrorHandler.
 */
package db.crypto;

public interface RealHolder {
    Object getReal();
}
