package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' finished Task (Play services are not served here).
 */
public class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        // A null result reads as failure here; real Play services Tasks can succeed with null.
        return result != null;
    }

    public TResult getResult() {
        return result;
    }
}
