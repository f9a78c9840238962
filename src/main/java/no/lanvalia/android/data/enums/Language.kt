/*
 * The app's languages, each carrying its ISO 639-1 code.
 */
package no.lanvalia.android.data.enums

enum class Language(val lang: String) {

    NORWEGIAN("nb"),
    ENGLISH("en")

}
