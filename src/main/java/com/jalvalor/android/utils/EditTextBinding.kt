/*
 * Keeps a MutableLiveData<String> and an EditText in two-way sync. Typing writes the live data,
 * and live data changes, observed through the optional lifecycle owner, write back into the field.
 * Each direction compares the values before writing, so a change does not bounce back and forth.
 * The observer is removed on the owner's ON_DESTROY.
 */
package com.jalvalor.android.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent

class EditTextBinding(
    private val liveData: MutableLiveData<String>,
    private val editText: EditText?,
    lifecycleOwner: LifecycleOwner? = null
) : LifecycleObserver, Observer<String> {
    init {
        editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // This guard ends the loop: setText from onChanged triggers afterTextChanged
                // again, which then finds equal values and writes nothing.
                if (s?.toString() != liveData.value) {
                    liveData.value = s.toString()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // Without an owner, only the field-to-data direction is wired.
        lifecycleOwner?.run {
            lifecycle.addObserver(this@EditTextBinding)
            liveData.observe(this, this@EditTextBinding)
        }
    }

    override fun onChanged(value: String) {
        // Skipping an equal value avoids setText, which would otherwise reset the cursor while the
        // user types.
        if (value != editText?.text.toString()) {
            editText?.setText(value)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        liveData.removeObserver(this)
    }
}
