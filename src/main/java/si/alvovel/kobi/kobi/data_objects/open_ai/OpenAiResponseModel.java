/*
 * Models a whole completion response: id, object type, creation time, model name, the list of text
 * choices and token usage, each mapped from its JSON key by Gson. Equality compares the nested
 * choice list and usage object through their own equals methods, and hashCode folds all six fields
 * in declaration order by multiplying by 31, so the two stay consistent with each other.
 */
package si.alvovel.kobi.kobi.data_objects.open_ai;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class OpenAiResponseModel {
   @SerializedName("id")
   private final String id;

   @SerializedName("object")
   private final String responseType;

   /**
    * Stored exactly as read from "created"; no unit conversion is applied.
    */
   @SerializedName("created")
   private final long timestampCreated;

   @SerializedName("model")
   private final String model;

   @SerializedName("choices")
   private final ArrayList<OpenAiChoicesModel> choices;

   @SerializedName("usage")
   private final OpenAiUsage usageStats;

   public OpenAiResponseModel(String id, String responseType, long timestampCreated, String model, ArrayList<OpenAiChoicesModel> choices, OpenAiUsage usageStats) {
      Intrinsics.checkNotNullParameter(id, "id");
      Intrinsics.checkNotNullParameter(responseType, "responseType");
      Intrinsics.checkNotNullParameter(model, "model");
      Intrinsics.checkNotNullParameter(choices, "choices");
      // Every reference field is required, usage included; only the long timestamp is exempt,
      // since a primitive cannot be null.
      Intrinsics.checkNotNullParameter(usageStats, "usageStats");

      this.id = id;
      this.responseType = responseType;
      this.timestampCreated = timestampCreated;
      this.model = model;
      this.choices = choices;
      this.usageStats = usageStats;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof OpenAiResponseModel)) {
         return false;
      } else {
         OpenAiResponseModel response = (OpenAiResponseModel) other;
         if (!Intrinsics.areEqual(this.id, response.id)) {
            return false;
         } else if (!Intrinsics.areEqual(this.responseType, response.responseType)) {
            return false;
         } else if (this.timestampCreated != response.timestampCreated) {
            return false;
         } else if (!Intrinsics.areEqual(this.model, response.model)) {
            return false;
         } else if (!Intrinsics.areEqual(this.choices, response.choices)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.usageStats, response.usageStats);
         }
      }
   }

   @Override
   public int hashCode() {
      int result = this.id.hashCode();
      result = result * 31 + this.responseType.hashCode();
      // Long.hashCode XORs the high and low 32 bits of the timestamp into one int before it is
      // mixed in.
      result = result * 31 + java.lang.Long.hashCode(this.timestampCreated);
      result = result * 31 + this.model.hashCode();
      result = result * 31 + this.choices.hashCode();
      return result * 31 + this.usageStats.hashCode();
   }

   @Override
   public String toString() {

      return "OpenAiResponseModel(id=" + this.id + ", responseType=" + this.responseType + ", timestampCreated=" + this.timestampCreated + ", model=" + this.model + ", choices=" + this.choices + ", usageStats=" + this.usageStats + ")";
   }
}
