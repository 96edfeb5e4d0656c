/*
 * Two-way async result: success delivers the parsed result, failure an error string.
 */
package app.core;

public interface Callback<T> {

    void onSuccess(T result);

    void onFailure(String error);

}
