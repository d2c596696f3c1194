package com.apptimize;

/** A session of the image loader, handed out by {@link BitmapDrawableLoader#createSession()}. */
interface LoaderSession {
}
