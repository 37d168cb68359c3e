package app.firestore

import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel

/** Holds the licence user a fetch has loaded, read when the fetch reports. */
class LicenseUserHolder(var user: LicenseUserModel? = null)
