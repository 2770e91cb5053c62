/*
 * Raises the balance and inserts a history row in one transaction, returning 0 once committed and
 * -5 after a rollback on any SQLException.
 */
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

// Adds an amount to an account and records it in history.
public class DepositClass {
    public int Deposit(Connection conn, String account, String amount) {
        try {
            conn.setAutoCommit(false);
            PreparedStatement ps = conn.prepareStatement("update account set balance = balance + ? where id = ?");
            // A non-numeric amount or account throws NumberFormatException, which the catch below
            // does not take, so it reaches the caller.
            ps.setInt(1, Integer.parseInt(amount));
            ps.setInt(2, Integer.parseInt(account));
            ps.executeUpdate();
            ps = conn.prepareStatement("insert into history values (?, ?, getdate())");
            ps.setInt(1, Integer.parseInt(account));
            ps.setInt(2, Integer.parseInt(amount));
            ps.executeUpdate();
            conn.commit();
            return 0;
        } catch (SQLException e) {
            // If the rollback itself fails, that error is dropped so the caller still gets -5.
            try { conn.rollback(); } catch (SQLException ignored) { }
            return -5;
        }
    }
}
