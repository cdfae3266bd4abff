package jc

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The upsell's shared state: whether the product was reached from an upsell offer. */
class UpsellViewModel : ViewModel() {
    val fromUpsell = MutableLiveData<Boolean>()
}
