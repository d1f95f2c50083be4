package com.lorvonex.sdk.activation

import com.lorvonex.sdk.core.ProgressListener
import com.lorvonex.sdk.util.GemNativeObj

/**
 * Activation services provides the ability to activate and manage user activations.
 */
class ActivationService internal constructor() : GemNativeObj() {

    /**
     * Deletes a certain activation. The activation will only be deleted for this device.
     *
     * @param activationId The id of the activation.
     * @return The operation status. Can be NoError or ActivationServiceActivationNotFound.
     */
    external fun deleteActivation(activationId: String): Int

    /**
     * Retrieves, from the stored activations, a list of activation id for a given product.
     *
     * @param productId The product for which the query is made. Please note that this is not the GEM Store name for the package, but an SDK defined string.
     * @return The list of activation ids that satisfy the search criteria.
     */
    external fun getActivationsForProduct(productId: String): ArrayList<ActivationInfo>

    /**
     * Gets a list of stored activation info, sorted on the expire date, which has an associated license key with the given gate.
     *
     * @param gate The gate type.
     * @return A sorted list of activation info for the specified gate.
     */
    external fun getActivationsForGate(gate: Int): ArrayList<ActivationInfo>

    /**
     * Activates a license. This API uses the Internet.
     *
     * @param listener A [ProgressListener] for tracking the activation process status.
     * @param licenseKey The license key associated with this license.
     * @param applicationId The application id for the application for which the product is activated. This is the id of your application registered in the GEM Account Management Portal.
     * @param productId The product for which the query is made. Please note that this is not the GEM Store name for the package, but an SDK defined string.
     * @return The operation status. Can be NoError, InvalidInput, NotInitialized, NoDiskSpace, NotEnoughPrivileges, InvalidHttpResponse, ServerError, NoConnectivity, DbError, LicenseKeyAlreadyUsed, ProductIdDoesNotMatch, ProductIdNotFound.
     */
    external fun activate(
        listener: ProgressListener,
        applicationId: String,
        licenseKey: String,
        productId: String = ProductID.CORE
    ): Int

    /**
     * Deactivates the license. This API will use the Internet.
     *
     * @param listener A [ProgressListener] for tracking the deactivation process status.
     * @param licenseKey The license key associated with this license.
     * @param applicationId The application id for the application for which the product is activated. This is the id of your application registered in the GEM Account Management Portal.
     * @param productId The product for which the query is made. Please note that this is not the GEM Store name for the package, but an SDK defined string.
     * @return The operation status. Can be NoError, InvalidInput, NotInitialized, NoDiskSpace, NotEnoughPrivileges, InvalidHttpResponse, ServerError, NoConnectivity, DbError, LicenseKeyAlreadyUsed, ProductIdDoesNotMatch, ProductIdNotFound.
     */
    external fun deactivate(
        listener: ProgressListener,
        applicationId: String,
        licenseKey: String,
        productId: String = ProductID.CORE
    ): Int

    /**
     * Checks if an active activation exists for a certain product. If there is at least one valid activation for this product, this method will return true.
     *
     * @param productId The product for which the query is made. Please note that this is not the GEM Store name for the package, but an SDK defined string.
     * @return True if an active activation exists, false otherwise.
     */
    external fun isActive(productId: String = ProductID.CORE): Boolean

    /**
     * Acquires a list of ID's which uniquely identify certain products.
     *
     * @param includeExpired if true, the ID of expired licenses which are still stored are included in the response.
     * @return The list of produce ids.
     */
    external fun getProductIds(includeExpired: Boolean): ArrayList<String>

    /**
     * Generates a license key to be used when activating a license.
     *
     * @param listener A [ProgressListener] to track the download status.
     * @param applicationId The application id for the application for which the product is activated. This is the id of your application registered in the GEM Account Management Portal.
     * @param productId The product for which the query is made. Please note that this is not the GEM Store name for the package, but an SDK defined string.
     * @return The operation status. Can be NoError, NotInitialized, InvalidInput, InvalidHttpResponse, ServerError, NoConnectivity.
     */
    external fun generateLicenseKey(
        listener: ProgressListener,
        applicationId: String,
        productId: String = ProductID.CORE
    ): Int

    /**
     * Get the blob used to activate a certain product. This blob has to be obtained before going offline and may be sent using any communication channel to another device which is connected to the Internet and will be used to get the final activation code.
     *
     * @param licenseKey The license key associated with this license. Must be empty string for trial licenses.
     * @param applicationId The application id for the application for which the product is activated. This is the id of your application registered in the GEM Account Management Portal.
     * @param productId The product for which the query is made. Please note that this is not the GEM Store name for the package, but an SDK defined string.
     * @return A pair containing the operation status and the blob used for offline activation. Operation status can be: NoError, NotInitialized, InvalidInput, ProductIdDoesNotMatch, ProductIdNotFound
     */
    external fun getOfflineActivationRequestBlob(
        applicationId: String,
        licenseKey: String = "",
        productId: String = ProductID.CORE
    ): Pair<Int, String>

    /**
     * Call this method when you get the activation blob from GEM Cloud. The goal of this method is to activate the product using the blob from the cloud and grant the features which the product owns.
     *
     * @param activationResponseBlob The blob received from GEM Cloud.
     * @return A pair containing the operation status and the product ID, which can be used to check what features are enabled. Operation status can be: NoError, InvalidInput, LicenseKeyAlreadyUsed, ProductIdNotFound, NotInitialized.
     */
    external fun completeActivation(activationResponseBlob: String): Pair<Int, String>

    /**
     * Call this method when you get the activation blob from GEM Cloud. The goal of this method is to activate the product using the blob from the cloud and grant the features which the product owns.
     *
     * @param offlineActivationKey The key received from GEM Cloud.
     * @return A pair containing the operation status and the product ID, which can be used to check what features are enabled. Operation status can be: NoError, InvalidInput, NotInitialized.
     */
    external fun completeOfflineActivation(offlineActivationKey: String): Pair<Int, String>

    /**
     * Returns the blob used to deactivate a certain product. The blob has to be obtained before going offline and you can send it using any communication channel to another device which is
     * connected to the Internet and will be used to get the final deactivation code.
     *
     * @param licenseKey The license key associated with this license.
     * @param applicationId The application id for the application for which the product is activated. This is the id of your application registered in the GEM Account Management Portal.
     * @param productId The product for which the query is made. Please note that this is not the GEM Store name for the package, but an SDK defined string.
     * @return A pair containing the operation status and the blob used for offline deactivation. Operation status can be: NoError, NotInitialized, InvalidInput, ProductIdDoesNotMatch, ProductIdNotFound
     */
    external fun getOfflineDeactivationRequestBlob(
        applicationId: String,
        licenseKey: String,
        productId: String = ProductID.CORE
    ): Pair<Int, String>

    /**
     * Call this method when you get the deactivation blob from GEM Cloud. The goal of this method is to deactivate the product using the blob from the cloud and revoke the features
     * which the product owns.
     *
     * @param offlineDeactivationKey The blob received from GEM Cloud.
     * @return A pair containing the operation status and the product ID, which can be used to check what features are disabled. Operation status can be: NoError, InvalidInput, ProductIdUsedForAuthenticationCannotBeRemoved, ProductIdNotFound, NotInitialized.
     */
    external fun completeOfflineDeactivation(offlineDeactivationKey: String): Pair<Int, String>

    /**
     * Overrides the allocation hook of GemNativeObj. The returned Long is the native address this
     * object wraps, and the same address is what releaseNative later receives. The constructor is
     * internal, so code outside this module cannot create an ActivationService directly.
     */
    override external fun nativeAlloc(): Long

    /**
     * Frees the native object at the given address, which is the value nativeAlloc returned. Once
     * it has run, none of the external methods above should be called on this instance.
     */
    override external fun releaseNative(address: Long)
}
