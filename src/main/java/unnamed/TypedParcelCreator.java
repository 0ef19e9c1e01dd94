/*
 * Parcelable creator whose type byte picks which of eleven classes it builds. createFromParcel and
 * newArray switch on the same values, so a type must map to the same class in both. Several cases
 * read fields inline, so each read order must match the order in which that object was written.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;

import java.util.ArrayList;

public final class TypedParcelCreator implements Parcelable.Creator {
    public final byte type;

    public TypedParcelCreator(byte type) {
        this.type = type;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        byte type = this.type;
        // intent stays null and is used when no Intent follows in the parcel.
        Intent intent = null;
        switch (type) {
            case 0:
                {
                    parcel.getClass();
                    // The flags int comes first, then an int marker: nonzero means an Intent
                    // follows, zero gives a null intent.
                    int flags = parcel.readInt();
                    Intent parsedIntent = parcel.readInt() != 0 ? Intent.CREATOR.createFromParcel(parcel) : intent;
                    return new IntentResult(parsedIntent, flags);
                }
            case 1:
                {
                    // The FlaggedParcel constructor receives the parcel before the trailing flag
                    // byte is read; any nonzero byte is true.
                    FlaggedParcel holder = new FlaggedParcel(parcel);
                    holder.flag = parcel.readByte() != 0;
                    return holder;
                }
            case 2:
                return new ParcelItem(parcel);
            case 3:
                return new ParcelSubItem(parcel);
            case 4:
                {
                    NamedInt namedInt = new NamedInt();
                    // Name is read before value, in that order.
                    namedInt.name = parcel.readString();
                    namedInt.value = parcel.readInt();
                    return namedInt;
                }
            case 5:
                {
                    SessionInfo sessionInfo = new SessionInfo();
                    // Each of these defaults is overwritten by a read below.
                    sessionInfo.name = null;
                    sessionInfo.keys = new ArrayList<>();
                    sessionInfo.subItems = new ArrayList<>();
                    // The reads must follow the written order exactly; moving one field shifts
                    // every field after it.
                    sessionInfo.firstNames = parcel.createStringArrayList();
                    sessionInfo.secondNames = parcel.createStringArrayList();
                    sessionInfo.items = parcel.createTypedArray(ParcelItem.CREATOR);
                    sessionInfo.index = parcel.readInt();
                    sessionInfo.name = parcel.readString();
                    sessionInfo.keys = parcel.createStringArrayList();
                    sessionInfo.subItems = parcel.createTypedArrayList(ParcelSubItem.CREATOR);
                    sessionInfo.namedInts = parcel.createTypedArrayList(NamedInt.CREATOR);
                    return sessionInfo;
                }
            case 6:
                return new ParcelBundle(parcel);
            case 7:
                {
                    parcel.getClass();
                    // The IntentSender is required, and getClass() throws NullPointerException
                    // when none was written; the fill-in Intent may be null.
                    Parcelable parcelable = parcel.readParcelable(IntentSender.class.getClassLoader());
                    parcelable.getClass();
                    IntentSender sender = (IntentSender) parcelable;
                    Intent fillInIntent = (Intent) parcel.readParcelable(Intent.class.getClassLoader());
                    // Two ints follow the intent, flags before extraFlags.
                    int flags = parcel.readInt();
                    int extraFlags = parcel.readInt();
                    return new IntentSenderRequest(sender, fillInIntent, flags, extraFlags);
                }
            case 8:
                {
                    NullableIntValue nullableIntValue = new NullableIntValue(parcel);
                    // readValue can return null, so the boxed value may be absent.
                    nullableIntValue.value = (Integer) parcel.readValue(NullableIntValue.class.getClassLoader());
                    return nullableIntValue;
                }
            case 9:
                {
                    IntParcel intParcel = new IntParcel(parcel);
                    intParcel.value = parcel.readInt();
                    return intParcel;
                }
            // Any type above 9, or below 0, builds a ParcelImpl.
            default:
                return new ParcelImpl(parcel);
        }
    }

    @Override
    public final Object[] newArray(int i) {
        // Each type must give an array of the same class that createFromParcel builds for it.
        switch (this.type) {
            case 0:
                return new IntentResult[i];
            case 1:
                return new FlaggedParcel[i];
            case 2:
                return new ParcelItem[i];
            case 3:
                return new ParcelSubItem[i];
            case 4:
                return new NamedInt[i];
            case 5:
                return new SessionInfo[i];
            case 6:
                return new ParcelBundle[i];
            case 7:
                return new IntentSenderRequest[i];
            case 8:
                return new NullableIntValue[i];
            case 9:
                return new IntParcel[i];
            default:
                return new ParcelImpl[i];
        }
    }
}
