/*
 * Wraps each observer so a value is passed on only while an atomic flag is raised; setValue raises
 * the flag and the first delivery clears it.
 */
package jp.cytatix.pocolondungeons.lib.billing;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A LiveData whose each set or posted value reaches the observers once; an observer that starts
 * observing later, or sees its owner start again, does not get the old value again.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {
    private final AtomicBoolean mPending = new AtomicBoolean(false);

    @Override
    public void observe(LifecycleOwner owner, final Observer<? super T> observer) {
        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(T value) {
                // compareAndSet tests and clears the flag in one step, so a replay of the same
                // value, as when the owner starts again, finds it false and is dropped.
                if (mPending.compareAndSet(true, false)) {
                    observer.onChanged(value);
                }
            }
        });
    }

    @Override
    public void setValue(T value) {
        // The flag is raised before super.setValue, which dispatches to the observers at once, so
        // the wrapper already sees it; postValue also arrives here, on the main thread.
        mPending.set(true);
        super.setValue(value);
    }
}
