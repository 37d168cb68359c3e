/*
 * A property delegate for a fragment that holds one non-null value: getValue returns the stored
 * value, setValue replaces it, and onDestroy, annotated for the ON_DESTROY lifecycle event, sets
 * it back to null.
 */
package si.alvovel.kobi.kobi.utils.notifications

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class ViewLifecycleDelegate<T : Any>(fragment: Fragment) : ReadWriteProperty<Fragment, T>, LifecycleObserver {
    private var value: T? = null

    init {
        fragment.viewLifecycleOwnerLiveData
    }

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        // Reading before any assignment or after onDestroy has run throws NullPointerException.
        return value!!
    }

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        this.value = value
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        value = null
    }
}
