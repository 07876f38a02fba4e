/*
 * Key that identifies a package build by name, update time and version code. equals and hashCode
 * use all three, and the digest takes the two numbers first and then the name.
 */
package cachekey;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import cachekey.Key;

public class VersionKey implements Key {
  public final long updateTime;
  @NonNull
  public final String packageName;
  public final int versionCode;

  public VersionKey(@Nullable String packageName, long updateTime, int versionCode) {
    // Null is stored as an empty string, so a null name and an empty name give equal keys, and
    // equals and hashCode never see null.
    this.packageName = packageName == null ? "" : packageName;
    this.updateTime = updateTime;
    this.versionCode = versionCode;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    VersionKey other = (VersionKey) o;

    if (updateTime != other.updateTime) {
      return false;
    }
    if (versionCode != other.versionCode) {
      return false;
    }
    return packageName.equals(other.packageName);
  }

  @Override
  public int hashCode() {
    int result = packageName.hashCode();
    result = 31 * result + (int) (updateTime ^ (updateTime >>> 32));
    result = 31 * result + versionCode;
    return result;
  }

  @Override
  public void updateDigest(@NonNull MessageDigest messageDigest) {
    // Allocates 8 + 4 = 12 bytes and writes the long and then the int in ByteBuffer's default
    // big-endian order.
    byte[] dataToDigest = ByteBuffer.allocate(Long.SIZE / Byte.SIZE + Integer.SIZE / Byte.SIZE)
        .putLong(updateTime).putInt(versionCode).array();
    messageDigest.update(dataToDigest);
    messageDigest.update(packageName.getBytes(Key.CHARSET));
  }
}
