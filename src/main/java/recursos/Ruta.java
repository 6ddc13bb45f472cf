package recursos;

import java.io.Serializable;
import java.util.ArrayList;

public class Ruta implements Comparable<Ruta>, Serializable, Elemento{

	private String dateFrom;
	private String dateTo;
	private Image imagen;
	private String nombre;
	private boolean ordenEstricto = false;
	private boolean visible = false;
	private ArrayList<Nodo> pois = new ArrayList<Nodo>();
	private Integer id;
	private Integer parentCatID;
	private String descripcion;
	private ArrayList<String> nombreImagenes;
	private ArrayList<String> fechaImagenes;
	public Ruta(Integer iden,Integer parcatID,String nombre,String des,String dateFrom,String dateTo,ArrayList<Nodo> p,boolean est,boolean vis, ArrayList<String> nombreImagenes, ArrayList<String> fechaImagenes)
	{
		this.id = iden;
		ordenEstricto = est;
		parentCatID = parcatID;
		pois = p;
		visible = vis;
		descripcion = des;
		setNombre(nombre);
		this.nombreImagenes = nombreImagenes;
		this.fechaImagenes = fechaImagenes;
		setDateFrom(dateFrom);
		setDateTo(dateTo);
	}
	@Override
	public boolean equals(Object o) {
		// Two routes are equal when their IDs are equal. This route's ID must not be null.
		return o instanceof Ruta && getID().equals(((Ruta)o).getID());
	}
	@Override
	public int hashCode() {
		// Unboxes the ID, so a null ID throws here.
		return this.GetID();
	}
	//devuelve si se debe de respetar el orden entre los distintos puntos de la ruta.
	public boolean HasOrdenEstricto()
	{
		return ordenEstricto;
	}
	//indica si esta ruta es visible o no.
	public boolean IsVisible()
	{
		return visible;
	}
	//devuelve el identificador de una ruta.
	public Integer GetID()
	{
		return id;
	}
	//devuelve el id de la categoria padre.
	public Integer GetParentCatID()
	{
		return parentCatID;
	}
	//devolvemos la descripcion de la ruta.
	public String GetDescripcion()
	{
		return descripcion;
	}
	//obtenemos el listado de pois que componen la ruta.
	public ArrayList<Nodo> GetPois()
	{
		return pois;
	}
	
	//obtenemos el nodo dado uns id de poi.
	public Nodo GetNodoByID(int nodoID)
	{
		// There is no break, so the last node with this poi ID wins. Returns null when none
		// matches.
		Nodo nodo = null;
		for(int i = 0;i<pois.size();i++)
		{
			if(pois.get(i).GetPoiID()==nodoID)
				nodo = pois.get(i);
		}
		return nodo;
	}

	
	//devuelve el nodo dada una posicion en la ruta.
	public Nodo GetNodoByPos(int pos)
	{
		// The first node at this position wins. Returns null when none matches.
		ArrayList<Nodo> nodos = GetPois();
		Nodo result = null;
		for(int j = 0; j<nodos.size();j++)
		{
			if(nodos.get(j).GetPosicion()==pos)
			{
				result = nodos.get(j);
				break;
			}
		}
		return result;
	}
	//devolvemos una lista de nodos de la ruta.
	public ArrayList<Parking> ListNodosDescubribles() throws NoElementoException
	{
		// Returns the pois the user may see next. Visited nodes are never included.
		Nodo n;
		Parking pos = null;
		ArrayList<Parking> p = new ArrayList<Parking>();
		//si se respeta el orden estricto. se descubre el siguiente punto de la ruta.
		if (HasOrdenEstricto())
		{
			//recorremos la lista de puntos de la ruta
			for(int j = 1; j<=pois.size();j++)
			{
				n = GetNodoByPos(j);
				//si se no se a visitado. lo descubrimos. y salimos.
				if(!n.GetVisitado())
				{
					// In strict order, at most one poi is returned: the first unvisited one. A
					// failed lookup returns the list empty.
					try 
					{
						pos = RestClient.getPois().get(n.GetPoiID());
						if (pos != null)
							p.add(pos);
						return p;
					} catch (NoElementoException e)
					{
							return p;
					}
				}
			}
			return p;
		}
		//si no se respeta el orden. se muestran todos los points no visitados.
		else
		{
			// Without strict order, every unvisited poi is returned. Lookups that fail or return
			// null are skipped.
			for(int i = 0;i<pois.size();i++)
   		 	{
				//si el punto no a sido visitado. lo descubrimos.
				if(!pois.get(i).GetVisitado())
   		 		{
   		 			try {
   		 					pos = RestClient.getPois().get(pois.get(i).GetPoiID());
   		 					if (pos != null)
   		 						p.add(pos);
   		 			} catch (NoElementoException e) { }
   		 		}		
   		 	}
		}
		return p;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public ArrayList<String> getNombreImagenes() {
		return nombreImagenes;
	}
	public void setNombreImagenes(ArrayList<String> nombreImagenes) {
		this.nombreImagenes = nombreImagenes;
	}
	public ArrayList<String> getFechaImagenes() {
		return fechaImagenes;
	}
	public void setFechaImagenes(ArrayList<String> fechaImagenes) {
		this.fechaImagenes = fechaImagenes;
	}
	public String getDateTo() {
		return dateTo;
	}
	public void setDateTo(String dateTo) {
		this.dateTo = dateTo;
	}
	public String getDateFrom() {
		return dateFrom;
	}
	public void setDateFrom(String dateFrom) {
		this.dateFrom = dateFrom;
	}
	@Override
	public int compareTo(Ruta another) {
		// Routes sort by ascending ID.
		return GetID().compareTo(another.GetID());
	}
	@Override
	public Integer getID() {
		return id;
	}
	public Image getImagen() {
		return imagen;
	}
	public void setImagen(Image imagen) {
		this.imagen = imagen;
	}
}
