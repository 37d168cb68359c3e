/*
 * Holds the token counts from a response's "usage" block as three plain ints. Equality requires
 * all three counts to match, and hashCode combines them in order.
 */
package si.alvovel.kobi.kobi.data_objects.open_ai;

import com.google.gson.annotations.SerializedName;

public final class OpenAiUsage {
   @SerializedName("prompt_tokens")
   private final int promptTokens;

   @SerializedName("completion_tokens")
   private final int completionTokens;

   @SerializedName("total_tokens")
   private final int totalTokens;

   /**
    * No null checks are needed because every field is a primitive; values are stored as given,
    * with no check that the total equals the sum of the other two.
    */
   public OpenAiUsage(int promptTokens, int completionTokens, int totalTokens) {
      this.promptTokens = promptTokens;
      this.completionTokens = completionTokens;
      this.totalTokens = totalTokens;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof OpenAiUsage)) {
         return false;
      } else {
         OpenAiUsage usage = (OpenAiUsage) other;
         if (this.promptTokens != usage.promptTokens) {
            return false;
         } else if (this.completionTokens != usage.completionTokens) {
            return false;
         } else {
            return this.totalTokens == usage.totalTokens;
         }
      }
   }

   @Override
   public int hashCode() {
      // Integer.hashCode returns the value itself, so counts 1, 2 and 3 hash to (1*31+2)*31+3 =
      // 1026.
      return (Integer.hashCode(this.promptTokens) * 31 + Integer.hashCode(this.completionTokens)) * 31 + Integer.hashCode(this.totalTokens);
   }

   @Override
   public String toString() {

      return "OpenAiUsage(promptTokens=" + this.promptTokens + ", completionTokens=" + this.completionTokens + ", totalTokens=" + this.totalTokens + ")";
   }
}
