/*
 * A contact value with a name, a phone number, an optional label and a selection flag that the
 * contact list adapters read. Two contacts are equal when their names and numbers match. The label
 * and the selection flag play no part in equality.
 */
package com.ixdarel.adapters;

public class Contact {


    private String name, number, label;
    private boolean selected;


    @Override
  	  public boolean equals(Object obj) {
  	       boolean flag = false;
  	       // Exact class match, so an instance of a subclass never equals a Contact. equals is
  	       // called on this contact's own name and number, so both must be non-null here.
  	       if (obj !=null && obj.getClass() == this.getClass())
  	       {
  	           Contact other = (Contact)obj;
  	           if (this.name.equals(other.getName()) && this.number.equals(other.getNumber()))
  	             flag = true;
  	       }

  	       return flag;
  	   }


    public Contact(String name, String number,String label) {
        this.name = name;
        this.number = number;
        this.label = label;
    }

    /**
     * Leaves label null and selected false.
     */
    public Contact(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
