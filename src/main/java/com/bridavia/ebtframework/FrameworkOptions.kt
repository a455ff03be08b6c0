package com.bridavia.ebtframework

import com.bridavia.ebtframework.model.ActivationPreference

/**
 * Options value for further initialization
 *
 * @property canCheckInOnlyOneBag - allow only one bag for check in
 * @property dangerousGoodsUrl - dangerous goods url
 * @property nfcExplanationUrl - nfc explanation url
 */
data class FrameworkOptions(
  val canCheckInOnlyOneBag: Boolean = false,
  val activationPreference: ActivationPreference = ActivationPreference.BUTTON,
  val dangerousGoodsUrl: String? = null,
  val nfcExplanationUrl: String? = null
)
