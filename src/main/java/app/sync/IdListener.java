package app.sync;

/**
 * Single callback that receives the long id passed to onPut.
 */
public interface IdListener {
    void onPut(long id);
}
