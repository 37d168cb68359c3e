/*
 * Holds one chat message, a role and its content, mapped from the "role" and "content" JSON keys
 * by Gson. Only the content has a getter; equality and hashing combine both strings.
 */
package si.alvovel.kobi.kobi.data_objects.open_ai;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

public final class OpenAiMessageModelChat {
   @SerializedName("role")
   private final String role;

   @SerializedName("content")
   private final String content;

   public OpenAiMessageModelChat(String role, String content) {
      Intrinsics.checkNotNullParameter(role, "role");
      // Both strings are required; a null for either fails during construction with the
      // parameter's name in the message.
      Intrinsics.checkNotNullParameter(content, "content");

      this.role = role;
      this.content = content;
   }

   public final String getContent() {
      return this.content;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof OpenAiMessageModelChat)) {
         return false;
      } else {
         OpenAiMessageModelChat chat = (OpenAiMessageModelChat) other;
         if (!Intrinsics.areEqual(this.role, chat.role)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.content, chat.content);
         }
      }
   }

   @Override
   public int hashCode() {
      int result = this.role.hashCode();
      // Role hash times 31 plus content hash; int overflow simply wraps, which does no harm to a
      // hash value.
      return result * 31 + this.content.hashCode();
   }

   @Override
   public String toString() {

      return "OpenAiMessageModelChat(role=" + this.role + ", content=" + this.content + ")";
   }
}
