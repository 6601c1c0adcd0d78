/*
 * Content observer that forwards each change notification to one optional listener, on the Handler
 * given to the constructor.
 */
package unnamed;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

/**
 * Uri变化监听
 */
public class UriChangeObserver extends ContentObserver {

    interface Listener {
        void onUriChange(boolean selfChange, Uri uri);
    }

    private Listener listener;

    public UriChangeObserver(Handler handler) {
        super(handler);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        // Changes without a Uri, and changes that arrive before setListener, are dropped.
        if (listener != null && uri != null) {
            listener.onUriChange(selfChange, uri);
        }
    }
}
