/*
 * Holds one database's connection settings. The name is fixed at construction, and the driver, two
 * JDBC URLs and a proxy are set through setters and read back through getters.
 */
package tppt.db;

public class DBSetting {

	public DBSetting(String name) {
		dbname = name;
	}

	public void setJDBCDriver(String driver) {
		this.driver = driver;
	}

	public void setMultiJDBCURL(String url) {
		this.multi_url = url;
	}

	public void setSingleJDBCURL(String url) {
		this.single_url = url;
	}
	
	public void setProxy(String proxy) {
		this.proxy = proxy;
	}
	
	/**
	 * Only proxy has an initializer. The other fields stay null until their setters run.
	 */
	private String dbname,
				   driver,
				   multi_url,
				   single_url,
				   proxy = "";

	public String getDBName() {
		return dbname;
	}

	public String getJDBCDriver() {
		return driver;
	}
	
	public String getMultiJDBCURL() {
		return multi_url;
	}
	
	public String getSingleJDBCURL() {
		return single_url;
	}
	
	public String getProxy() {
		return proxy;
	}
}
