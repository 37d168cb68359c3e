/*
 * Holds one entry of a chat response's "choices" array: the nested message plus its index and
 * finish reason, each mapped from its JSON key by Gson. Callers reach the reply text through
 * getMessage and then the message's own getContent.
 */
package si.alvovel.kobi.kobi.data_objects.open_ai;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

public final class OpenAiChoicesModel_Chat {
   @SerializedName("message")
   private final OpenAiMessageModelChat message;

   @SerializedName("index")
   private final int index;

   @SerializedName("finish_reason")
   private final String finishReason;

   public OpenAiChoicesModel_Chat(OpenAiMessageModelChat message, int index, String finishReason) {
      Intrinsics.checkNotNullParameter(message, "message");
      Intrinsics.checkNotNullParameter(finishReason, "finishReason");

      this.message = message;
      this.index = index;
      this.finishReason = finishReason;
   }

   /**
    * Returns the stored message object itself, so callers see the same instance this choice holds.
    */
   public final OpenAiMessageModelChat getMessage() {
      return this.message;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof OpenAiChoicesModel_Chat)) {
         return false;
      } else {
         OpenAiChoicesModel_Chat chat = (OpenAiChoicesModel_Chat) other;
         // Delegates to OpenAiMessageModelChat.equals, so two choices match only when the message
         // role and content also match.
         if (!Intrinsics.areEqual(this.message, chat.message)) {
            return false;
         } else if (this.index != chat.index) {
            return false;
         } else {
            return Intrinsics.areEqual(this.finishReason, chat.finishReason);
         }
      }
   }

   @Override
   public int hashCode() {
      // The message hash is folded first, then the index, then the finish reason, each step
      // multiplying by 31.
      return (this.message.hashCode() * 31 + Integer.hashCode(this.index)) * 31 + this.finishReason.hashCode();
   }

   @Override
   public String toString() {

      return "OpenAiChoicesModel_Chat(message=" + this.message + ", index=" + this.index + ", finishReason=" + this.finishReason + ")";
   }
}
