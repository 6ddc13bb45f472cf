package recursos;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;

//clase POI
public class Parking implements Comparable<Parking>,Serializable,Elemento
{
	 @Override
	public boolean equals(Object o) {
		// Two parkings are equal when their IDs are equal. This parking's ID must not be null, or
		// the call throws.
		return o instanceof Parking && getID().equals(((Parking)o).getID());
	}
	private static final long serialVersionUID = 1L;
	private ArrayList<Integer> lcatsec; //lista de categorias secundarias.
	private boolean categoria = false;
	private ArrayList<String> imagenes = new ArrayList<String>();
	private ArrayList<String> imagenesMod = new ArrayList<String>();
	private ArrayList<CampoAuxiliar> camposAuxiliares = new ArrayList<CampoAuxiliar>();
	/**
	 * Becomes true only through setCamposAuxiliares with a non-null list. The constructor leaves
	 * it false even when it receives fields.
	 */
	private boolean camposAxuliaresTomados = false;
	private ArrayList<ArrayList<String>> comentariosFS = new ArrayList<ArrayList<String>>();
	private Double puntuacion = 0.0;
	private String fs_id = "";
	private String email = "";
	private ArrayList<Integer> rutas = new ArrayList<Integer>(); //listado de rutas a las que asociado.
	private boolean ImagenesTomadas = false; //indica si hemos pedido las imagenes..
	private boolean favorito = false;
	private boolean FsTomado = false;
	/**
	 * FsTomado can only go from false to true. Nothing in this class resets it.
	 */
	public boolean IsFsTomado()
	{
		return FsTomado;
	}
	public void setFsTomado()
	{
		FsTomado = true;
	}
	public String GetFsID()
	{
		return fs_id;
	}
	public int GetLocalizado()
	{
		return localizado;
	}
	public String GetEmail()
	{
		return email;
	}
	//agregamos una ruta a nuestro punto de interes.
	public void addRuta(Integer id)
	{
		rutas.add(id);
	}
	private Integer id;
	private String nombre;
	private Integer categoriaID;
	private String direccion;
	private Double latitud;
	private Double longitud;
	private Double altitud;
	private Double distancia;
	private double angulo;
	private String telefono;
	private String url;
	private String descripcion;
	private int localizado;
	// Constructor
	public Parking(Integer iden,String nom, String des, String dir, String tlf,Integer catID, Double lat, Double lng,Double alt,Double dist, Double ang,ArrayList<String> img,ArrayList<String> imMod,ArrayList<CampoAuxiliar> ca,String u, boolean cat,String fs,String mail,int loc,ArrayList<Integer> lcatsec)
	{
		this.id = iden;
		this.nombre = nom;
		this.categoriaID = catID;
		this.direccion = dir;
		this.latitud = lat;
		this.longitud = lng;
		this.altitud = alt;
		this.distancia = dist;
		this.angulo = ang;
		this.direccion = dir;
		this.telefono = tlf;
		this.imagenes = img;
		this.categoria = cat;
		this.url = u;
		this.descripcion = des;
		this.camposAuxiliares = ca;
		this.imagenesMod = imMod;
		this.fs_id = fs;
		this.email = mail;
		this.localizado = loc;
		// The secondary category list is stored through its setter, not copied.
		this.setLcatsec(lcatsec);
	}
	//devuelve el nomre del poi
	public String getNombre()
	{
		return nombre;
	}
	//devuelve la direccion del poi.
	public String getDireccion()
	{
		return direccion;
	}
	//devuelve el telefono del poi
	public String getTelefono()
	{
		return telefono;
	}
	//devuelve la descripcion del poi
	public String getDescripcion()
	{
		return descripcion;
	}
	//devueleve el id de la categoria en la que se encuentra este poi.
	public Integer getCategoriaID()
	{
		return categoriaID;
	}
	public boolean getImagenesTomadas()
	{
		return ImagenesTomadas;
	}
	public void SetImagenesTomadas(boolean tomada)
	{
		ImagenesTomadas = tomada;
	}
	//establecemos su categoria
	public void SetCategoriaID(int catID)
	{
		categoriaID = catID;
	}
	//devolvemos la latitud
	public Double getLatitud()
	{
		// Returns the latitude scaled by 1E6. For example, 39.57 gives 39570000.0. getLatLong
		// divides the value back.
		return latitud*1E6;
	}
	//devuelve longitud del poi
	public Double getLongitud()
	{
		return longitud*1E6;
	}
	public float getAltitud()
	{
		// Throws if altitude was built as null.
		return altitud.floatValue();
	}
	public Double getDistancia()
	{
		return distancia;
	}
	public double getAngulo()
	{
		return angulo;
	}
	//devuelve el id del poi
	@Override
	public Integer getID() {
		return id;
	}
	//devuelve las direcciones de las imagenes del poi.
	public ArrayList<String> getImagenes() {
		return imagenes;
	}
	public ArrayList<String> getImagenesMod() {
		return imagenesMod;
	}
	//devuelve los campos auxiliares del poi.
	public ArrayList<CampoAuxiliar> getCamposAuxiliares() {
		return camposAuxiliares;
	}
	//true->tomados
	//false->no tomados
	public boolean CamposAuxiliaresTomados()
	{
		return camposAxuliaresTomados;
	}
	//establecemos los campos auxiliares
	public void setCamposAuxiliares(ArrayList<CampoAuxiliar> ca) {
		this.camposAuxiliares = ca;
		// A null list marks the fields as not fetched. Any non-null list, even an empty one, marks
		// them as fetched.
		if(ca == null)
		{
			camposAxuliaresTomados = false;
		}
		else
		{
			camposAuxiliares = ca;
			camposAxuliaresTomados = true;
		}
	}
	//devuelve el un campo auxiliar a partir de su nombre.
	public CampoAuxiliar getCampoAuxiliarByName(String nombre)
	{
		// Returns null when the list is null or no field has this name.
		CampoAuxiliar ca = null;
		Funciones.log("","camposAux"+camposAuxiliares);
		if(camposAuxiliares == null)
			return ca;
		Funciones.log("","tamaño de camposAuxiliares-> "+camposAuxiliares.size());
		// There is no break, so when several fields share a name the last one wins.
		for(int i = 0;i<camposAuxiliares.size();i++)
		{
			if(camposAuxiliares.get(i).getNombre().equals(nombre))
			{
				ca = camposAuxiliares.get(i);
			}
		}
		return ca;
	}
	public void setDistancia(Double dist)
	{
		distancia = dist;
	}
	public void setAngulo(Float ang)
	{
		angulo = ang;
	}
	public String getUrl()
	{
		return url;
	}
	//Compara dos elementos poi.
	@Override
	public int compareTo(Parking another) {
		int res = -1;
        //depende del tipo de orden que establezcamos
		if (getID() == null ? another.getID() == null : getID().equals(another.getID()))
			res = 0;
		else if (RestClient.ordenLat)
		{
			// The higher latitude sorts first. Longitude below works the same way.
			res = Double.compare(another.latitud, latitud);
		}
		else if (RestClient.ordenLon){
			res = Double.compare(another.longitud, longitud);
        }
		else if (RestClient.tipoOrden == "distancia"){
			// A null distance sorts after any known one. Otherwise the shorter distance comes
			// first.
			if (another.getDistancia() == null || getDistancia() == null)
				res = (getDistancia() == null ? 1 : 0) - (another.getDistancia() == null ? 1 : 0);
			else
				res = Double.compare(getDistancia(), another.getDistancia());
		
		}
		else if (RestClient.tipoOrden == "nombre"){
			// Names sort ascending.
			res = getNombre().compareTo(another.getNombre());
		}
		  return res;
	}
	public boolean isCategoria() {
		return categoria;
	}
	public void SetComentarios(ArrayList<ArrayList<String>> comFS)
	{
		comentariosFS = comFS;
	}
	public ArrayList<ArrayList<String>> getComentariosFS()
	{
		return comentariosFS;
	}
	public void SetRating(Double r)
	{
		puntuacion = r;
	}
	public Double GetRating()
	{
		return puntuacion;
	}
	public void setFavorito(boolean fav)
	{
		favorito = fav;
	}
	public boolean GetFavorito()
	{
		return favorito;
	}
	public ArrayList<Integer> getLcatsec() {
		return lcatsec;
	}
	public void setLcatsec(ArrayList<Integer> lcatsec) {
		this.lcatsec = lcatsec;
	}
	
	public LatLng getLatLong(){
		// LatLng gets the unscaled coordinates by dividing the 1E6 factor back out.
		return new LatLng(getLatitud()/1E6,getLongitud()/1E6);
	}
	private ArrayList<Image> listaImagenes = new ArrayList<Image>();
	public ArrayList<Image> getListaImagenes() {
		return listaImagenes;
	}
	public void setListaImagenes(ArrayList<Image> listaImagenes) {
		this.listaImagenes = listaImagenes;
	}
	
}
