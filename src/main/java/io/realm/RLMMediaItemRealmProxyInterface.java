/*
 * Declares a getter and setter pair for each of the 19 persisted RLMMediaItem fields, so copy code
 * can read from one object and write to another through the same methods. RLMMediaItemRealmProxy
 * implements them over table columns, and its copy method casts both source and target to this
 * interface. Types follow the columns: String for nullable text, int or long for INTEGER columns,
 * float for embeddedMediaAspect.
 */
package io.realm;

public interface RLMMediaItemRealmProxyInterface {

      String realmGet$messageId();
      void realmSet$messageId(String value);
      /**
       * The proxy stores int fields in INTEGER columns as long values and narrows them back on
       * read.
       */
      int realmGet$ephemearlTtl();
      void realmSet$ephemearlTtl(int value);
      String realmGet$roomId();
      void realmSet$roomId(String value);
      String realmGet$type();
      void realmSet$type(String value);
      String realmGet$embeddedResource();
      void realmSet$embeddedResource(String value);
      float realmGet$embeddedMediaAspect();
      void realmSet$embeddedMediaAspect(float value);
      String realmGet$thumbnail();
      void realmSet$thumbnail(String value);
      int realmGet$allowVideoCompress();
      void realmSet$allowVideoCompress(int value);
      String realmGet$fileCld();
      void realmSet$fileCld(String value);
      long realmGet$fileExpireDate();
      void realmSet$fileExpireDate(long value);
      String realmGet$fileMimeType();
      void realmSet$fileMimeType(String value);
      String realmGet$fileName();
      void realmSet$fileName(String value);
      int realmGet$fileOpDone();
      void realmSet$fileOpDone(int value);
      long realmGet$fileSize();
      void realmSet$fileSize(long value);
      String realmGet$fileURL();
      void realmSet$fileURL(String value);
      String realmGet$mediaDurationStr();
      void realmSet$mediaDurationStr(String value);
      String realmGet$title();
      void realmSet$title(String value);
      String realmGet$subTitle();
      void realmSet$subTitle(String value);
      String realmGet$album();
      void realmSet$album(String value);
}
