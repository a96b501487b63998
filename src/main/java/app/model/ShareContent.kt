/*
 * Base for parcelable share content. The constructor reads six common fields from a Parcel in the
 * same order that writeToParcel writes them, so the two must change together, or every later field
 * is misread.
 */
package app.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList
import java.util.Collections

abstract class ShareContent(parcel: Parcel) : Parcelable {
    val link: Uri?
    val tagList: List<String>?
    val locationId: String?
    val pageId: String?
    val referenceTag: String?
    val hashtagInfo: HashtagInfo
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(link, 0)
        out.writeStringList(tagList)
        out.writeString(locationId)
        out.writeString(pageId)
        out.writeString(referenceTag)
        out.writeParcelable(hashtagInfo, 0)
    }
    /**
     * Subclass constructors run after this block, so their own reads continue after these six
     * values.
     */
    init {
        link=parcel.readParcelable(Uri::class.java.getClassLoader())
        val tagList=ArrayList<String>()
        parcel.readStringList(tagList)
        // An empty list read back becomes null, and a non-empty one is wrapped read-only.
        this.tagList=if (tagList.isEmpty()) null else Collections.unmodifiableList(
            tagList
        )
        locationId = parcel.readString()
        pageId = parcel.readString()
        referenceTag = parcel.readString()
        val hashtagInfoBuilder=HashtagInfoBuilder()
        // hashtagInfo is never null: when the parcel holds none, it is built from a fresh builder,
        // and a value that is present is rebuilt keeping only its hashtag.
        hashtagInfo=(parcel.readParcelable<HashtagInfo>(HashtagInfo::class.java.classLoader)?.let {
            hashtagInfoBuilder.hashtag=it.hashtag
            HashtagInfo(hashtagInfoBuilder)
        } ?: HashtagInfo(hashtagInfoBuilder))
    }
}
