/*
 * Models the same top-level response fields as OpenAiResponseModel but without any "usage" key:
 * id, object type, creation time, model name and a list of OpenAiChoicesModel entries, mapped by
 * Gson. Equality and hashing cover these five fields in declaration order.
 */
package si.alvovel.kobi.kobi.data_objects.open_ai;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class OpenAiResponseModelStream {
   @SerializedName("id")
   private final String id;

   @SerializedName("object")
   private final String responseType;

   @SerializedName("created")
   private final long timestampCreated;

   @SerializedName("model")
   private final String model;

   /**
    * Uses the same text-choice type as OpenAiResponseModel, so each element compares through
    * OpenAiChoicesModel.equals.
    */
   @SerializedName("choices")
   private final ArrayList<OpenAiChoicesModel> choices;

   public OpenAiResponseModelStream(String id, String responseType, long timestampCreated, String model, ArrayList<OpenAiChoicesModel> choices) {
      Intrinsics.checkNotNullParameter(id, "id");
      Intrinsics.checkNotNullParameter(responseType, "responseType");
      Intrinsics.checkNotNullParameter(model, "model");
      // The four reference fields are required; there is no usage parameter to check.
      Intrinsics.checkNotNullParameter(choices, "choices");

      this.id = id;
      this.responseType = responseType;
      this.timestampCreated = timestampCreated;
      this.model = model;
      this.choices = choices;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof OpenAiResponseModelStream)) {
         return false;
      } else {
         OpenAiResponseModelStream stream = (OpenAiResponseModelStream) other;
         if (!Intrinsics.areEqual(this.id, stream.id)) {
            return false;
         } else if (!Intrinsics.areEqual(this.responseType, stream.responseType)) {
            return false;
         } else if (this.timestampCreated != stream.timestampCreated) {
            return false;
         } else if (!Intrinsics.areEqual(this.model, stream.model)) {
            return false;
         } else {
            // The list comparison runs last and visits each element in order, so it is the
            // costliest step of equals.
            return Intrinsics.areEqual(this.choices, stream.choices);
         }
      }
   }

   @Override
   public int hashCode() {
      int result = this.id.hashCode();
      result = result * 31 + this.responseType.hashCode();
      result = result * 31 + java.lang.Long.hashCode(this.timestampCreated);
      result = result * 31 + this.model.hashCode();
      // Fields fold in declaration order; adding or reordering a field must be mirrored here and
      // in equals so that equal objects keep equal hashes.
      return result * 31 + this.choices.hashCode();
   }

   @Override
   public String toString() {

      return "OpenAiResponseModelStream(id=" + this.id + ", responseType=" + this.responseType + ", timestampCreated=" + this.timestampCreated + ", model=" + this.model + ", choices=" + this.choices + ")";
   }
}
