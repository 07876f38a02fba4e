/*
 * Key that adds no bytes to a digest. obtain returns the same shared instance every time, and
 * toString gives a fixed name.
 */
package cachekey;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

import cachekey.Key;

/** A {@link Key} with a no-op for {@link #updateDigest(MessageDigest)}. */
public final class EmptySignature implements Key {
  public static final EmptySignature EMPTY_KEY = new EmptySignature();

  @NonNull
  public static EmptySignature obtain() {
    return EMPTY_KEY;
  }

  @Override
  public void updateDigest(@NonNull MessageDigest messageDigest) {
    // no-op
  }

  @Override
  public String toString() {
    return "EmptySignature";
  }
}
