/*
 * Marker interface with no methods, held by ProviderManager in its file-management provider slot.
 */
package com.elvavo.provider;

public interface IFileManageProvider {
}
