/*
 * Holds the settings for a story creator feature: an on switch, two count limits, and a model
 * name, sampling values and prompt text named after completion parameters, each read from its JSON
 * key by Gson. The no-argument constructor passes through a mask-based constructor that fills
 * every field with a default. Gson uses a no-argument constructor when one exists, so keys missing
 * from the JSON keep those defaults. Equality and hashing cover all ten fields.
 */
package si.alvovel.kobi.kobi.data_objects.open_ai;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

public final class StoryCreatorConfigModel {
   /**
    * Unlike every other field here, this one is not final.
    */
   @SerializedName("enabled")
   private boolean enabled;

   @SerializedName("allowed_free_count")
   private final int allowedFreeCount;

   @SerializedName("allowed_unfinished_count")
   private final int allowedUnfinishedCount;

   @SerializedName("openai_model")
   private final String openAiModel;

   @SerializedName("openai_temperature")
   private final float openAiTemperature;

   @SerializedName("openai_max_tokens")
   private final int openAiMaxTokens;

   @SerializedName("openai_top_p")
   private final float openAiTopP;

   @SerializedName("openai_frequency_penalty")
   private final float openAiFrequencyPenalty;

   @SerializedName("openai_presence_penalty")
   private final float openAiPresencePenalty;

   @SerializedName("openai_prompt")
   private final String openAiPrompt;

   /**
    * Mask 1023 is binary 1111111111, one bit for each of the ten arguments, so every placeholder
    * passed here is swapped for its default: enabled false, free count 1, unfinished count 3,
    * model "text-davinci-003", temperature 1.0, max tokens 300, top_p 1.0, both penalties 0.0 and
    * an empty prompt. The two nulls are replaced before the primary constructor's null checks run.
    */
   public StoryCreatorConfigModel() {
      this(false, 0, 0, null, 0.0F, 0, 0.0F, 0.0F, 0.0F, null, 1023, null);
   }

   public final int getAllowedFreeCount() {
      return this.allowedFreeCount;
   }

   public final int getAllowedUnfinishedCount() {
      return this.allowedUnfinishedCount;
   }

   public final boolean getEnabled() {
      return this.enabled;
   }

   public final String getOpenAiModel() {
      return this.openAiModel;
   }

   /**
    * Primary constructor: both strings must be non-null, while the numbers are stored without any
    * range checks.
    */
   public StoryCreatorConfigModel(boolean enabled, int allowedFreeCount, int allowedUnfinishedCount, String openAiModel, float openAiTemperature, int openAiMaxTokens, float openAiTopP, float openAiFrequencyPenalty, float openAiPresencePenalty, String openAiPrompt) {
      Intrinsics.checkNotNullParameter(openAiModel, "openAiModel");
      Intrinsics.checkNotNullParameter(openAiPrompt, "openAiPrompt");

      this.enabled = enabled;
      this.allowedFreeCount = allowedFreeCount;
      this.allowedUnfinishedCount = allowedUnfinishedCount;
      this.openAiModel = openAiModel;
      this.openAiTemperature = openAiTemperature;
      this.openAiMaxTokens = openAiMaxTokens;
      this.openAiTopP = openAiTopP;
      this.openAiFrequencyPenalty = openAiFrequencyPenalty;
      this.openAiPresencePenalty = openAiPresencePenalty;
      this.openAiPrompt = openAiPrompt;
   }

   // Each set bit in defaultsMask replaces the matching argument with its default value.
   public StoryCreatorConfigModel(
      boolean enabled1,
      int allowedFreeCount1,
      int allowedUnfinishedCount1,
      String openAiModel1,
      float openAiTemperature1,
      int openAiMaxTokens1,
      float openAiTopP1,
      float openAiFrequencyPenalty1,
      float openAiPresencePenalty1,
      String openAiPrompt1,
      int defaultsMask,
      DefaultConstructorMarker marker
   ) {
      // Bit n, with value 2 to the n, selects the default for argument n counting from zero. For
      // example, mask 6 (2+4) replaces only the two counts with 1 and 3 and keeps every other
      // argument as passed. The marker argument is never read.
      this(
         (defaultsMask & 1) != 0 ? false : enabled1,
         (defaultsMask & 2) != 0 ? 1 : allowedFreeCount1,
         (defaultsMask & 4) != 0 ? 3 : allowedUnfinishedCount1,
         (defaultsMask & 8) != 0 ? "text-davinci-003" : openAiModel1,
         (defaultsMask & 16) != 0 ? 1.0F : openAiTemperature1,
         (defaultsMask & 32) != 0 ? 300 : openAiMaxTokens1,
         (defaultsMask & 64) != 0 ? 1.0F : openAiTopP1,
         (defaultsMask & 128) != 0 ? 0.0F : openAiFrequencyPenalty1,
         (defaultsMask & 256) != 0 ? 0.0F : openAiPresencePenalty1,
         (defaultsMask & 512) != 0 ? "" : openAiPrompt1
      );
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof StoryCreatorConfigModel)) {
         return false;
      } else {
         StoryCreatorConfigModel model = (StoryCreatorConfigModel) other;
         // Fields are compared in declaration order, and the first mismatch ends the check.
         if (this.enabled != model.enabled) {
            return false;
         } else if (this.allowedFreeCount != model.allowedFreeCount) {
            return false;
         } else if (this.allowedUnfinishedCount != model.allowedUnfinishedCount) {
            return false;
         } else if (!Intrinsics.areEqual(this.openAiModel, model.openAiModel)) {
            return false;
         } else if (java.lang.Float.compare(this.openAiTemperature, model.openAiTemperature) != 0) {
            return false;
         } else if (this.openAiMaxTokens != model.openAiMaxTokens) {
            return false;
         } else if (java.lang.Float.compare(this.openAiTopP, model.openAiTopP) != 0) {
            return false;
         } else if (java.lang.Float.compare(this.openAiFrequencyPenalty, model.openAiFrequencyPenalty) != 0) {
            return false;
         } else if (java.lang.Float.compare(this.openAiPresencePenalty, model.openAiPresencePenalty) != 0) {
            return false;
         } else {
            return Intrinsics.areEqual(this.openAiPrompt, model.openAiPrompt);
         }
      }
   }

   @Override
   public int hashCode() {
      // true maps to 1 and false to 0, and the ternary below leaves that value unchanged.
      int enabledHash = this.enabled ? 1 : 0;
      // Folds the ten fields in declaration order, multiplying the running hash by 31 before
      // adding each field's hash. A field added to equals must be added here at the same position.
      return (
            (
                  (
                        (
                              (
                                    (
                                          (
                                                (
                                                      (
                                                            ((enabledHash != 0 ? 1 : enabledHash) * 31 + Integer.hashCode(this.allowedFreeCount)) * 31
                                                                  + Integer.hashCode(this.allowedUnfinishedCount)
                                                         )
                                                            * 31
                                                         + this.openAiModel.hashCode()
                                                   )
                                                      * 31
                                                   + java.lang.Float.hashCode(this.openAiTemperature)
                                             )
                                                * 31
                                             + Integer.hashCode(this.openAiMaxTokens)
                                       )
                                          * 31
                                       + java.lang.Float.hashCode(this.openAiTopP)
                                 )
                                    * 31
                                 + java.lang.Float.hashCode(this.openAiFrequencyPenalty)
                           )
                              * 31
                           + java.lang.Float.hashCode(this.openAiPresencePenalty)
                     )
                        * 31
                     + this.openAiPrompt.hashCode()
               )
         );
   }

   @Override
   public String toString() {

      // Includes the full prompt text, so logging this object prints the whole prompt.
      return "StoryCreatorConfigModel(enabled=" + this.enabled + ", allowedFreeCount=" + this.allowedFreeCount + ", allowedUnfinishedCount=" + this.allowedUnfinishedCount + ", openAiModel=" + this.openAiModel + ", openAiTemperature=" + this.openAiTemperature + ", openAiMaxTokens=" + this.openAiMaxTokens + ", openAiTopP=" + this.openAiTopP + ", openAiFrequencyPenalty=" + this.openAiFrequencyPenalty + ", openAiPresencePenalty=" + this.openAiPresencePenalty + ", openAiPrompt=" + this.openAiPrompt + ")";
   }
}
