/*
 * Holds one entry of the "choices" array in a completion JSON response, with Gson mapping each key
 * to a final field through @SerializedName. Equality, hashing and the text form all cover the same
 * four fields in the same order, so two instances are equal exactly when text, index, logprobs and
 * finish reason all match.
 */
package si.alvovel.kobi.kobi.data_objects.open_ai;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

public final class OpenAiChoicesModel {
   @SerializedName("text")
   private final String responseText;

   @SerializedName("index")
   private final int index;

   /**
    * Boxed so that an absent or JSON null "logprobs" value can be held; the two string fields
    * reject null in the constructor instead.
    */
   @SerializedName("logprobs")
   private final Integer logProbabilities;

   @SerializedName("finish_reason")
   private final String finishReason;

   public OpenAiChoicesModel(String responseText, int index, Integer logProbabilities, String finishReason) {
      // Only the two strings are checked; a null for either fails at once with an exception naming
      // that parameter.
      Intrinsics.checkNotNullParameter(responseText, "responseText");
      Intrinsics.checkNotNullParameter(finishReason, "finishReason");

      this.responseText = responseText;
      this.index = index;
      this.logProbabilities = logProbabilities;
      this.finishReason = finishReason;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof OpenAiChoicesModel)) {
         return false;
      } else {
         OpenAiChoicesModel model = (OpenAiChoicesModel) other;
         // Intrinsics.areEqual is a null-tolerant equals, so two null values count as equal here.
         if (!Intrinsics.areEqual(this.responseText, model.responseText)) {
            return false;
         } else if (this.index != model.index) {
            return false;
         } else if (!Intrinsics.areEqual(this.logProbabilities, model.logProbabilities)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.finishReason, model.finishReason);
         }
      }
   }

   @Override
   public int hashCode() {
      int result = this.responseText.hashCode();
      result = result * 31 + Integer.hashCode(this.index);
      int logProbabilitiesHash;
      // A null logprobs contributes 0, so hashCode stays defined wherever equals treats two nulls
      // as equal.
      if (this.logProbabilities == null) {
         logProbabilitiesHash = 0;
      } else {
         logProbabilitiesHash = this.logProbabilities.hashCode();
      }

      return (result * 31 + logProbabilitiesHash) * 31 + this.finishReason.hashCode();
   }

   @Override
   public String toString() {

      return "OpenAiChoicesModel(responseText=" + this.responseText + ", index=" + this.index + ", logProbabilities=" + this.logProbabilities + ", finishReason=" + this.finishReason + ")";
   }
}
