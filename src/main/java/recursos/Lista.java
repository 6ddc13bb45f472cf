package recursos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Clase que implementa una lista generica la cual podremos crear de qualquier elemento de forma generica
 */

public class Lista<E> implements Serializable, Cloneable, Iterable<E>{

	private static final long serialVersionUID = 1L;

	private ArrayList<E> lista;

	/** 
	 * Constructor de la clase para crear una instancia de ArrayList generica
	 */
	public Lista() {
		this.lista = new ArrayList<E>();
	}

	/** 
	 * Constructor que comparte la lista interna de otra Lista
	 * @param lista que necesitamos
	 */
	public Lista(Lista<E> lista) {
		// Shares the same internal ArrayList, so changes through either Lista show in both.
		this.lista = lista.lista;
	}
	
	/**
	 * Wraps the given ArrayList without copying it.
	 */
	public Lista(ArrayList<E> lista){
		this.lista = lista;
	}

	/** 
	 * Funcion que nos devuelve un iterador de la lista solicitada
	 * @return Iterador generico de la lista introducida
	 */
	@Override
	public Iterator<E> iterator() {
		Iterator<E> ite = lista.iterator();
		return ite;
	}

	public int size(){
		return lista.size();
	}
	
	/** 
	 * Funcion para obtener un elemento concreto dentro de la lista a traves de su id, si el elemento no existe en la lista se devolvera un NoElementoException
	 * @param id que identifica el elemento
	 * @return El elemento que se quiere obtener
	 * @throws NoElementoException En caso de que el elemento no exista en la lista
	 */
	public E get(int id) throws NoElementoException {
		// Linear search by getID. Elements that are not Elemento are skipped, so a list of other
		// types always throws.
		for(@SuppressWarnings("unchecked") E aux : lista) {
			if(aux instanceof Elemento) {
				if(((Elemento) aux).getID() == id)
					return aux;
			}
		}
		throw new NoElementoException();
	}

	/** 
	 * Funcion para insertar un elemento en la lista actual
	 * @param elemento que se quiere introducir a la lista
	 */
	public void add(E elemento){
		// Elements already present by equals are ignored, which makes each add a linear scan.
		if(!lista.contains(elemento))
			lista.add(elemento);
	}

	/** 
	 * Funcion para insertar una lista completa en la lista actual
	 * @param lista que se quiere introducir dentro de la lista
	 */
	public void addAll(Lista<E> lista){
		for(E elemento : lista)
			add(elemento);
	}

	/** 
	 * Funcion para comprobar si un elemento ya existe dentro de la lista
	 * @param elemento que se quiere buscar en la lista
	 * @return boolean que nos indica si se ha encontrado o no a elemento
	 */
	public boolean contains(Elemento elemento) {
		return lista.contains(elemento);
	}
	
	
	/** 
	 * Funcion para comprobar si la lista esta vacia
	 * @return boolean que nos indica el resultado de la consulta
	 */
	public boolean isEmpty(){
		return lista.isEmpty();
	}

	
	/** 
	 * Funcion para obtener un array con todos los elementos de la lista en un ArrayList
	 * @return ArrayList generico de la lista en cuestion
	 */
	public ArrayList<E> getArrayList(){
		// Returns the internal list itself. Adding through it bypasses the duplicate check in add.
		return lista;
	}

	/**
	 * Returns null on an empty list instead of throwing.
	 */
	public E getLastElement(){
		if(lista.isEmpty())
			return null;
		else
			return lista.get(lista.size()-1);
	}
	
	/** 
	 * Funcion para comprobar si un elemento ya existe dentro de la lista
	 * @param elemento que se quiere buscar en la lista
	 * @return boolean que nos indica si se ha encontrado o no a elemento
	 */
	public boolean contains (E elemento){
		return lista.contains(elemento);
	}

	public void clear() {
		lista.clear();
	}
}
