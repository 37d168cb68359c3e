/*
 * Supplies the one-argument key function that turns a UserProfile into its lower-cased name, which
 * UserProfile's name comparator uses for case-insensitive ordering.
 */
package app.model;

import java.util.Locale;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class NameLowercaseKey extends Lambda implements Function1 {
    public static final NameLowercaseKey INSTANCE = new NameLowercaseKey();

    NameLowercaseKey() {
        super(1);
    }

    public final String lowercaseName(UserProfile user) {
        Intrinsics.checkNotNullParameter(user, "user");
        String name = user.getName();
        Locale locale = Locale.ROOT;
        // Locale.ROOT keeps the lower-casing independent of the device locale, so names compare
        // the same on every device.
        String lowerCase = name.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        return lowerCase;
    }

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object user) {
        return lowercaseName((UserProfile) user);
    }
}
