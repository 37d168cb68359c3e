// Stands in for the Firebase KTX entry point that the ktx extensions hang on.
package com.google.firebase.ktx

object Firebase
