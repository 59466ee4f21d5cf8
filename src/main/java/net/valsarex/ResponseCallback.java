package net.valsarex;

/**
 * Receives the reply of a queued request.
 */
public interface ResponseCallback {
  void onResponse(String response);

  void onError(String error);

  String offlineResponse();
}
