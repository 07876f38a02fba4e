/*
 * Wraps any object as a Key. Equality and hash code follow the wrapped object, and the digest is
 * fed the object's toString encoded in Key.CHARSET.
 */
package cachekey;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

import util.Preconditions;

import cachekey.Key;

public final class ObjectKey implements Key {
  public final Object object;

  public ObjectKey(@NonNull Object object) {
    this.object = Preconditions.checkNotNull(object);
  }

  @Override
  public void updateDigest(@NonNull MessageDigest messageDigest) {
    // The digest bytes come from toString, so the wrapped object's string form decides what a
    // digest sees.
    messageDigest.update(object.toString().getBytes(Key.CHARSET));
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof ObjectKey) {
      ObjectKey other = (ObjectKey) o;
      return object.equals(other.object);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return object.hashCode();
  }

  @Override
  public String toString() {
    return "ObjectKey{"
        + "object=" + object
        + '}';
  }
}
