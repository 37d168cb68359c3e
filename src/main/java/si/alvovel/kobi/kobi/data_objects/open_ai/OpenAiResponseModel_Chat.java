/*
 * Models a chat response with the same top-level fields as OpenAiResponseModel, except that
 * choices holds OpenAiChoicesModel_Chat entries. The getters getChoices, getMessage and getContent
 * form the path from a parsed response down to the reply text. Equality and hashing cover all six
 * fields.
 */
package si.alvovel.kobi.kobi.data_objects.open_ai;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class OpenAiResponseModel_Chat {
   @SerializedName("id")
   private final String id;

   @SerializedName("object")
   private final String responseType;

   @SerializedName("created")
   private final long timestampCreated;

   @SerializedName("model")
   private final String model;

   /**
    * The element type is the chat choice, so each entry carries a nested message rather than plain
    * text.
    */
   @SerializedName("choices")
   private final ArrayList<OpenAiChoicesModel_Chat> choices;

   @SerializedName("usage")
   private final OpenAiUsage usageStats;

   public OpenAiResponseModel_Chat(String id, String responseType, long timestampCreated, String model, ArrayList<OpenAiChoicesModel_Chat> choices, OpenAiUsage usageStats) {
      Intrinsics.checkNotNullParameter(id, "id");
      Intrinsics.checkNotNullParameter(responseType, "responseType");
      Intrinsics.checkNotNullParameter(model, "model");
      Intrinsics.checkNotNullParameter(choices, "choices");
      Intrinsics.checkNotNullParameter(usageStats, "usageStats");

      this.id = id;
      this.responseType = responseType;
      this.timestampCreated = timestampCreated;
      this.model = model;
      this.choices = choices;
      this.usageStats = usageStats;
   }

   /**
    * Returns the live list, not a copy: adding or removing elements through it changes this
    * response and therefore its equals and hashCode results. Nothing here forbids an empty list,
    * so callers should check its size before reading an element.
    */
   public final ArrayList<OpenAiChoicesModel_Chat> getChoices() {
      return this.choices;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof OpenAiResponseModel_Chat)) {
         return false;
      } else {
         OpenAiResponseModel_Chat chat = (OpenAiResponseModel_Chat) other;
         if (!Intrinsics.areEqual(this.id, chat.id)) {
            return false;
         } else if (!Intrinsics.areEqual(this.responseType, chat.responseType)) {
            return false;
         } else if (this.timestampCreated != chat.timestampCreated) {
            return false;
         } else if (!Intrinsics.areEqual(this.model, chat.model)) {
            return false;
         } else if (!Intrinsics.areEqual(this.choices, chat.choices)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.usageStats, chat.usageStats);
         }
      }
   }

   @Override
   public int hashCode() {
      int result = this.id.hashCode();
      result = result * 31 + this.responseType.hashCode();
      result = result * 31 + java.lang.Long.hashCode(this.timestampCreated);
      result = result * 31 + this.model.hashCode();
      result = result * 31 + this.choices.hashCode();
      // Usage is folded last; its hash is built from the three token counts.
      return result * 31 + this.usageStats.hashCode();
   }

   @Override
   public String toString() {

      return "OpenAiResponseModel_Chat(id=" + this.id + ", responseType=" + this.responseType + ", timestampCreated=" + this.timestampCreated + ", model=" + this.model + ", choices=" + this.choices + ", usageStats=" + this.usageStats + ")";
   }
}
