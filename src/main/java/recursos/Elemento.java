package recursos;

/*
 * Interfaz que representa cualquier elemento que deberán satisfacer algunas las condiciones solicitadas, como por ejemplo deberia generar un identificador
 * */
public interface Elemento {
	
	/**
	 * Categoria bases equality and hashing on this ID, so it must not be null there.
	 */
	public Integer getID();
}
