/*
 * Implements AddressDao on a RoomDatabase with two statement adapters made in the constructor: one
 * inserts or replaces a whole address, the other deletes by id. insert and delete each run their
 * adapter inside a transaction. That transaction is marked successful only when the statement
 * returns, and it is ended in a finally block. getAll runs a plain select, looks up each column
 * index once, then copies every cursor row into a new ShippingAddress.
 */
package dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jallator.shippingaddress.entity.ShippingAddress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Silences unchecked and deprecation warnings for the adapter and cursor code below.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AddressDao_Impl implements AddressDao {
  // The database that every statement and transaction here runs on.
  private final RoomDatabase __db;

  // Holds the insert statement and fills its 25 parameters from an entity.
  private final EntityInsertionAdapter<ShippingAddress> __insertionAdapterOfShippingAddress;

  // Holds the delete statement, to which only the entity's id is bound.
  private final EntityDeletionOrUpdateAdapter<ShippingAddress> __deletionAdapterOfShippingAddress;

  public AddressDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfShippingAddress = new EntityInsertionAdapter<ShippingAddress>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The column order here fixes the parameter positions 1 to 25 that bind uses. Adding or
        // moving a column means changing both in step, and getAll too.
        return "INSERT OR REPLACE INTO `shippingaddress` (`id`,`email`,`phone`,`firstName`,`lastName`,`displayName`,`streetNumber`,`zipCode`,`city`,`state`,`county`,`country`,`address1`,`address2`,`address3`,`inmate`,`via`,`hidden`,`numeroCivico`,`referredOtherText`,`isPrisonAddress`,`isDefault`,`lastUsed`,`referredFromId`,`finish_correctional_facility`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final ShippingAddress entity) {
        // id is bound with no null check, and bindString does not take null, so an address must
        // have an id before it is stored.
        statement.bindString(1, entity.id);
        // Each nullable text field binds SQL NULL when it is null and its string otherwise. The
        // same pattern repeats for positions 2 to 20.
        if (entity.email == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.email);
        }
        if (entity.phone == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.phone);
        }
        if (entity.firstName == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.firstName);
        }
        if (entity.lastName == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.lastName);
        }
        if (entity.displayName == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.displayName);
        }
        if (entity.streetNumber == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.streetNumber);
        }
        if (entity.zipCode == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.zipCode);
        }
        if (entity.city == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.city);
        }
        if (entity.state == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.state);
        }
        if (entity.county == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.county);
        }
        if (entity.country == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.country);
        }
        if (entity.address1 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.address1);
        }
        if (entity.address2 == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.address2);
        }
        if (entity.address3 == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.address3);
        }
        if (entity.inmate == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.inmate);
        }
        if (entity.via == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.via);
        }
        if (entity.hidden == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.hidden);
        }
        if (entity.numeroCivico == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.numeroCivico);
        }
        if (entity.referredOtherText == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.referredOtherText);
        }
        // SQLite has no boolean type, so true is stored as 1 and false as 0.
        final int _tmpIsPrisonAddress = entity.isPrisonAddress ? 1 : 0;
        statement.bindLong(21, _tmpIsPrisonAddress);
        final int _tmpIsDefault = entity.isDefault ? 1 : 0;
        statement.bindLong(22, _tmpIsDefault);
        // The three numeric fields are bound as longs with no null case. getAll reads lastUsed
        // back as a long and the other two as ints.
        statement.bindLong(23, entity.lastUsed);
        statement.bindLong(24, entity.referredFromId);
        statement.bindLong(25, entity.finish_correctional_facility);
      }
    };
    this.__deletionAdapterOfShippingAddress = new EntityDeletionOrUpdateAdapter<ShippingAddress>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A matching row is removed. An id that matches nothing changes no rows and raises no
        // error.
        return "DELETE FROM `shippingaddress` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final ShippingAddress entity) {
        // Binds the id, the same value the insert put in its first column.
        statement.bindString(1, entity.id);
      }
    };
  }

  @Override
  public void insert(final ShippingAddress address) {
    // Asserts that the calling thread is not inside a suspending transaction of this database
    // before a blocking write.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Under REPLACE, a row that conflicts on a uniqueness constraint is removed and this one
      // written, rather than the insert failing.
      __insertionAdapterOfShippingAddress.insert(address);
      // Reached only if the insert returned. If it threw, endTransaction in finally rolls the
      // write back and the exception goes on to the caller.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ShippingAddress address) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity's id and runs the delete. The count of removed rows it returns is
      // not used.
      __deletionAdapterOfShippingAddress.handle(address);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ShippingAddress> getAll() {
    // There is no ORDER BY, so the list comes back in whatever order SQLite yields the rows.
    final String _sql = "SELECT * FROM shippingaddress";
    // Takes a pooled query with no bind arguments. It must go back to the pool, which the finally
    // block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for no copy of the cursor, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each index is looked up once by name before the loop. A missing column throws here, before
      // any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfStreetNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "streetNumber");
      final int _cursorIndexOfZipCode = CursorUtil.getColumnIndexOrThrow(_cursor, "zipCode");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfCounty = CursorUtil.getColumnIndexOrThrow(_cursor, "county");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfAddress1 = CursorUtil.getColumnIndexOrThrow(_cursor, "address1");
      final int _cursorIndexOfAddress2 = CursorUtil.getColumnIndexOrThrow(_cursor, "address2");
      final int _cursorIndexOfAddress3 = CursorUtil.getColumnIndexOrThrow(_cursor, "address3");
      final int _cursorIndexOfInmate = CursorUtil.getColumnIndexOrThrow(_cursor, "inmate");
      final int _cursorIndexOfVia = CursorUtil.getColumnIndexOrThrow(_cursor, "via");
      final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
      final int _cursorIndexOfNumeroCivico = CursorUtil.getColumnIndexOrThrow(_cursor, "numeroCivico");
      final int _cursorIndexOfReferredOtherText = CursorUtil.getColumnIndexOrThrow(_cursor, "referredOtherText");
      final int _cursorIndexOfIsPrisonAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "isPrisonAddress");
      final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
      final int _cursorIndexOfLastUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUsed");
      final int _cursorIndexOfReferredFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "referredFromId");
      final int _cursorIndexOfFinish_correctional_facility = CursorUtil.getColumnIndexOrThrow(_cursor, "finish_correctional_facility");
      // Sized by the row count. An empty table gives an empty list, never null.
      final List<ShippingAddress> _result = new ArrayList<ShippingAddress>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // A new entity per row, so the returned objects share nothing.
        final ShippingAddress _item = new ShippingAddress();
        // id is read with no NULL check, unlike the text columns after it.
        _item.id = _cursor.getString(_cursorIndexOfId);
        // Checking isNull before getString turns SQL NULL into Java null. The same check runs for
        // each text column through referredOtherText.
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _item.email = null;
        } else {
          _item.email = _cursor.getString(_cursorIndexOfEmail);
        }
        if (_cursor.isNull(_cursorIndexOfPhone)) {
          _item.phone = null;
        } else {
          _item.phone = _cursor.getString(_cursorIndexOfPhone);
        }
        if (_cursor.isNull(_cursorIndexOfFirstName)) {
          _item.firstName = null;
        } else {
          _item.firstName = _cursor.getString(_cursorIndexOfFirstName);
        }
        if (_cursor.isNull(_cursorIndexOfLastName)) {
          _item.lastName = null;
        } else {
          _item.lastName = _cursor.getString(_cursorIndexOfLastName);
        }
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _item.displayName = null;
        } else {
          _item.displayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        if (_cursor.isNull(_cursorIndexOfStreetNumber)) {
          _item.streetNumber = null;
        } else {
          _item.streetNumber = _cursor.getString(_cursorIndexOfStreetNumber);
        }
        if (_cursor.isNull(_cursorIndexOfZipCode)) {
          _item.zipCode = null;
        } else {
          _item.zipCode = _cursor.getString(_cursorIndexOfZipCode);
        }
        if (_cursor.isNull(_cursorIndexOfCity)) {
          _item.city = null;
        } else {
          _item.city = _cursor.getString(_cursorIndexOfCity);
        }
        if (_cursor.isNull(_cursorIndexOfState)) {
          _item.state = null;
        } else {
          _item.state = _cursor.getString(_cursorIndexOfState);
        }
        if (_cursor.isNull(_cursorIndexOfCounty)) {
          _item.county = null;
        } else {
          _item.county = _cursor.getString(_cursorIndexOfCounty);
        }
        if (_cursor.isNull(_cursorIndexOfCountry)) {
          _item.country = null;
        } else {
          _item.country = _cursor.getString(_cursorIndexOfCountry);
        }
        if (_cursor.isNull(_cursorIndexOfAddress1)) {
          _item.address1 = null;
        } else {
          _item.address1 = _cursor.getString(_cursorIndexOfAddress1);
        }
        if (_cursor.isNull(_cursorIndexOfAddress2)) {
          _item.address2 = null;
        } else {
          _item.address2 = _cursor.getString(_cursorIndexOfAddress2);
        }
        if (_cursor.isNull(_cursorIndexOfAddress3)) {
          _item.address3 = null;
        } else {
          _item.address3 = _cursor.getString(_cursorIndexOfAddress3);
        }
        if (_cursor.isNull(_cursorIndexOfInmate)) {
          _item.inmate = null;
        } else {
          _item.inmate = _cursor.getString(_cursorIndexOfInmate);
        }
        if (_cursor.isNull(_cursorIndexOfVia)) {
          _item.via = null;
        } else {
          _item.via = _cursor.getString(_cursorIndexOfVia);
        }
        if (_cursor.isNull(_cursorIndexOfHidden)) {
          _item.hidden = null;
        } else {
          _item.hidden = _cursor.getString(_cursorIndexOfHidden);
        }
        if (_cursor.isNull(_cursorIndexOfNumeroCivico)) {
          _item.numeroCivico = null;
        } else {
          _item.numeroCivico = _cursor.getString(_cursorIndexOfNumeroCivico);
        }
        if (_cursor.isNull(_cursorIndexOfReferredOtherText)) {
          _item.referredOtherText = null;
        } else {
          _item.referredOtherText = _cursor.getString(_cursorIndexOfReferredOtherText);
        }
        final int _tmpIsPrisonAddress = _cursor.getInt(_cursorIndexOfIsPrisonAddress);
        // Any non-zero value reads as true, not only the 1 that insert writes.
        _item.isPrisonAddress = _tmpIsPrisonAddress != 0;
        final int _tmpIsDefault = _cursor.getInt(_cursorIndexOfIsDefault);
        _item.isDefault = _tmpIsDefault != 0;
        _item.lastUsed = _cursor.getLong(_cursorIndexOfLastUsed);
        _item.referredFromId = _cursor.getInt(_cursorIndexOfReferredFromId);
        _item.finish_correctional_facility = _cursor.getInt(_cursorIndexOfFinish_correctional_facility);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs whether reading succeeds or throws, so the cursor is always closed and the query
      // returned to its pool.
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // The list is empty because every field maps straight to a SQLite text or integer column, so
    // no type converter is needed.
    return Collections.emptyList();
  }
}
