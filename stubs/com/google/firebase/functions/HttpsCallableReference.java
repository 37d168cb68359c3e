// Stands in for a callable function reference. There is no functions server: the story writer
// `shakerOpenAiGenerate` is answered here, in the chat-completion shape, with a short story built from
// the prompt it is given; every other callable, and every call while a test has made the service
// unavailable, fails.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HttpsCallableReference {
    static boolean unavailable;

    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        if (unavailable || !name.endsWith("/shakerOpenAiGenerate")) {
            // Firebase would fail with the UNAVAILABLE error code; here only the message says so.
            return Tasks.forException(new FirebaseFunctionsException("UNAVAILABLE: no server for callable function " + name));
        }
        // The task is already complete, and the data must be a Map, while Firebase sends any data
        // to the server and completes later.
        return Tasks.forResult(new HttpsCallableResult(chatReply(String.valueOf(((Map<?, ?>) data).get("prompt")))));
    }

    /** The story is about what follows the prompt's last colon; its title is that text's first part. */
    private static Map<String, Object> chatReply(String prompt) {
        String about = prompt.substring(prompt.lastIndexOf(':') + 1).trim().replaceAll("\\.$", "");
        String title = about.split(",")[0].trim();
        Map<String, Object> message = new HashMap<>();
        message.put("role", "assistant");
        message.put("content", "[" + title + "]\nOnce upon a time there was a story about " + about
                + ".\nEverybody who heard it smiled.\nThe end.");
        Map<String, Object> choice = new HashMap<>();
        choice.put("index", 0);
        choice.put("message", message);
        choice.put("finish_reason", "stop");
        Map<String, Object> reply = new HashMap<>();
        reply.put("object", "chat.completion");
        reply.put("model", "stand-in");
        reply.put("choices", Collections.singletonList(choice));
        return reply;
    }
}
