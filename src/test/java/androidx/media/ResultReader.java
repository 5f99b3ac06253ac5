package androidx.media;

/** Keeps what a MediaBrowserServiceCompat sends to a Result, whose constructor is package-private. */
public class ResultReader<T> extends MediaBrowserServiceCompat.Result<T> {

    public T sent;

    public ResultReader() {
        super("test");
    }

    @Override
    void onResultSent(T result) {
        sent = result;
    }
}
