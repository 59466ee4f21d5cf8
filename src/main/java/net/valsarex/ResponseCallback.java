package net.valsarex;

/**
 * Receives the reply of a queued request.
 */
public interface ResponseCallback {
  void handleResponse(String response);

  void showErrorText(String error);

  String getSubtitle();
}
