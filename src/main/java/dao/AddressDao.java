/*
 * Room access to stored addresses. insert replaces a conflicting row, delete removes by entity,
 * and getAll returns every row in no set order.
 */
package dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.jallator.shippingaddress.entity.ShippingAddress;

import java.util.List;

/** The locally kept shipping addresses. */
@Dao
public interface AddressDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ShippingAddress address);

    @Delete
    void delete(ShippingAddress address);

    @Query("SELECT * FROM shippingaddress")
    List<ShippingAddress> getAll();
}
