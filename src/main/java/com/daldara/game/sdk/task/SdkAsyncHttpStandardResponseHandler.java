package com.daldara.game.sdk.task;

/**
 * Handler whose caller shows and closes its own progress.
 */
public abstract class SdkAsyncHttpStandardResponseHandler extends SdkAsyncHttpResponseHandler {
}
