/*
 * Checks and lowers the balance in one transaction. It returns 0 after commit, -2 after rollback
 * when funds are short, and -5 after rollback on any SQLException.
 */
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

// Takes an amount from an account and records it in history; -2 if the balance is too low.
public class WithdrawClass {
    public int Withdraw(Connection conn, String account, String amount) {
        try {
            conn.setAutoCommit(false);
            // The row lock from "for update" holds until commit or rollback, so no other
            // transaction can change the balance between the check and the update.
            PreparedStatement ps = conn.prepareStatement("select balance from account where id = ? for update");
            ps.setInt(1, Integer.parseInt(account));
            ResultSet rs = ps.executeQuery();
            // If no row matches, next() returns false and getInt then throws SQLException, which
            // ends at -5.
            rs.next();
            // A balance of 30 and an amount of 50 give -2, with nothing written.
            if (rs.getInt(1) < Integer.parseInt(amount)) {
                conn.rollback();
                return -2;
            }
            ps = conn.prepareStatement("update account set balance = balance - ? where id = ?");
            ps.setInt(1, Integer.parseInt(amount));
            ps.setInt(2, Integer.parseInt(account));
            ps.executeUpdate();
            ps = conn.prepareStatement("insert into history values (?, ?, getdate())");
            ps.setInt(1, Integer.parseInt(account));
            ps.setInt(2, -Integer.parseInt(amount));
            ps.executeUpdate();
            conn.commit();
            return 0;
        } catch (SQLException e) {
            try { conn.rollback(); } catch (SQLException ignored) { }
            return -5;
        }
    }
}
